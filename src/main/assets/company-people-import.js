// Shared by company-people.html and company-workspace.html: a list row with its buttons, the import columns and their CSV.
function row(text, note, buttons) {
  const item = document.createElement('li');
  item.textContent = text;
  const line = document.createElement('div');
  line.className = 'muted';
  line.textContent = note;
  item.appendChild(line);
  (buttons || []).forEach(([label, run]) => {
    const button = document.createElement('button');
    button.textContent = label;
    button.onclick = run;
    item.appendChild(button);
  });
  return item;
}
const columns = ['employeeId', 'name', 'email', 'department', 'team', 'jobTitle', 'managerEmployeeId', 'language', 'timeZone'];
// CSV text to rows of the import columns; a header names the columns (spaces, case and "_" aside).
function parseCsv(text) {
  const lines = [];
  let cells = [], cell = '', quoted = false;
  for (let i = 0; i < text.length; i++) {
    const c = text[i];
    if (quoted) {
      if (c === '"' && text[i + 1] === '"') { cell += '"'; i++; } else if (c === '"') quoted = false; else cell += c;
    } else if (c === '"') quoted = true;
    else if (c === ',') { cells.push(cell); cell = ''; }
    else if (c === '\n' || c === '\r') {
      if (c === '\r' && text[i + 1] === '\n') i++;
      cells.push(cell); lines.push(cells); cells = []; cell = '';
    } else cell += c;
  }
  if (cell || cells.length) { cells.push(cell); lines.push(cells); }
  const names = (lines.shift() || []).map(name => columns.find(column => column.toLowerCase() === name.replace(/[\s_]/g, '').toLowerCase()));
  return lines.filter(cells => cells.some(value => value.trim())).map(cells => {
    const out = {};
    names.forEach((name, index) => { if (name) out[name] = (cells[index] || '').trim(); });
    return out;
  });
}
function toCsv(rows) {
  const cell = value => /[",\n\r]/.test(value) ? '"' + value.replace(/"/g, '""') + '"' : value;
  return [columns.join(',')].concat(rows.map(row => columns.map(column => cell(row[column] || '')).join(','))).join('\n') + '\n';
}
